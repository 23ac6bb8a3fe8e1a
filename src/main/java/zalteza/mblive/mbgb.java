/*
 * Holds the protocol's command codes and its field separator as character codes, which
 * _process_globals sets once per process when main.initializeProcessGlobals runs it. The test's
 * studio starts its messages with these letters, as in Eerrore or NHprima.
 */
package zalteza.mblive;


public class mbgb {
public anywheresoftware.b4a.keywords.Common __c = null;
public static int _cmdlogin = 0;
public static int _cmdmsgerror = 0;
public static int _cmdtrimfield = 0;
public static int _cmdnested = 0;
public static int _cmdpreascolto = 0;
public static int _cmdsocket2connect = 0;
public static int _cmdstoppreascolto = 0;
public static int _cmdinitlist = 0;
public static int _cmdaddlist = 0;
public static int _cmdsearchlist = 0;
public static int _cmdvisualize = 0;
public static int _cmditemclick = 0;
public static int _cmdhistoryupdate = 0;
public static int _sepchar = 0;
public static String  _process_globals() throws Exception{
// the protocol's command codes: printable, so that they can be typed
_cmdlogin = (int) ('L');
_cmdmsgerror = (int) ('E');
_cmdtrimfield = (int) ('T');
_cmdnested = (int) ('N');
_cmdpreascolto = (int) ('P');
_cmdsocket2connect = (int) ('S');
_cmdstoppreascolto = (int) ('X');
_cmdinitlist = (int) ('I');
_cmdaddlist = (int) ('A');
_cmdsearchlist = (int) ('R');
_cmdvisualize = (int) ('V');
_cmditemclick = (int) ('C');
_cmdhistoryupdate = (int) ('H');
// The separator between fields, as in P1~V1~.
_sepchar = (int) ('~');
return "";
}
}
