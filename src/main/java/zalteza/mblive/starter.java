/*
 * Has no process state; _scrivi_debug writes the given text to the log.
 */
package zalteza.mblive;


public class starter {
public anywheresoftware.b4a.keywords.Common __c = null;
public static String  _process_globals() throws Exception{
return "";
}
public static String  _scrivi_debug(String _testo) throws Exception{
anywheresoftware.b4a.keywords.Common.LogImpl("31310721",_testo,0);
return "";
}
}
