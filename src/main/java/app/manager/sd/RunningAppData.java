/*
 * Empty class that declares no fields or methods.
 */
package app.manager.sd;

public class RunningAppData {

}
