/*
 * Runs the app's one activity and holds its process-wide state. onCreate creates the BA event hub
 * and indexes this class's underscore subs. It then runs the process globals of main, starter,
 * audioservice and mbgb once per process, sets an AbsoluteLayout as the root and raises
 * activity_create. That sub loads the main and pulsante layouts and starts audioservice. The
 * static subs reach the views through mostCurrent, so they only work after onCreate has run;
 * _process_globals fills _settings from the assets file settings.txt and sets up the message
 * table, search history and BASS Utils.
 */
package zalteza.mblive;

import anywheresoftware.b4a.BA;

public class main extends android.app.Activity{
	public static main mostCurrent;
	public static BA processBA;
	public static boolean processGlobalsRun = false;
	public static Class<?> getObject() {
		return main.class;
	}
	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before any event is raised, because every static sub below reaches the activity's
		// views through mostCurrent.
		mostCurrent = this;
		processBA = new BA(this, null, null, "zalteza.mblive", "zalteza.mblive.main");
		// Indexes the underscore methods of this class, so that raiseEvent2 below can find
		// _activity_create by the name activity_create.
		processBA.loadHtSubs(this.getClass());
		// Runs before activity_create so that _settings, _messages and _searchhistory exist when
		// the first sub runs.
		initializeProcessGlobals();
		// The root view: LoadLayout on _activity adds the layouts' views to it.
		android.widget.AbsoluteLayout layout = new android.widget.AbsoluteLayout(this);
		setContentView(layout);
		_activity = new anywheresoftware.b4a.objects.ActivityWrapper();
		_activity.setObject(layout);
		BA.LogInfo("** Activity (main) Create, isFirst = " + (savedInstanceState == null) + " **");
		// allowDuringPause is true so the event is not dropped; the one parameter, firsttime, is
		// true when there is no saved state, as on a fresh start.
		processBA.raiseEvent2(null, true, "activity_create", false, savedInstanceState == null);
	}
	public static void initializeProcessGlobals() {
		// The flag makes a second onCreate in the same process keep the settings and search
		// history instead of reloading them; Host.start clears it to begin a new process. main's
		// globals run first, then those of starter, audioservice and mbgb, and a checked exception
		// from any of them comes out as a RuntimeException.
		if (main.processGlobalsRun == false) {
			main.processGlobalsRun = true;
			try {
				main._process_globals();
				starter._process_globals();
				audioservice._process_globals();
				mbgb._process_globals();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

public anywheresoftware.b4a.keywords.Common __c = null;
/**
 * Read once per process from settings.txt; the fields match that file's keys.
 */
public static zalteza.mblive.main._settingstype _settings = null;
/**
 * Text by numeric code; codes with no text hold the empty string, not null.
 */
public static String[] _messages = null;
public static anywheresoftware.b4a.objects.collections.List _searchhistory = null;
/**
 * The text that _messaggiocmd_click puts into _lblparla.
 */
public static String _parlatext = "";
public static String _preascoltoparams = "";
public static String _extrainfo = "";
public static com.un4seen.bass.BASS.Utils _utils = null;
public anywheresoftware.b4a.objects.ActivityWrapper _activity = null;
public anywheresoftware.b4a.objects.ListViewWrapper _customlistview2 = null;
public anywheresoftware.b4a.objects.PanelWrapper _pnlpagina = null;
public anywheresoftware.b4a.objects.LabelWrapper _lblparla = null;
public anywheresoftware.b4a.objects.ListViewWrapper _listaricerca = null;
public anywheresoftware.b4a.objects.ListViewWrapper _listastoria = null;
public anywheresoftware.b4a.objects.ButtonWrapper _messaggiocmd = null;
public zalteza.mblive.starter _starter = null;
public zalteza.mblive.audioservice _audioservice = null;
public zalteza.mblive.mbgb _mbgb = null;
/**
 * One field per key of settings.txt; Initialize sets the strings to empty and the numbers to 0 and
 * marks the value as initialized.
 */
public static class _settingstype{
public boolean IsInitialized;
public String studioip;
public int porta;
public String registro;
public String password;
public String tipologia;
public int rectipo;
public int recvolume;
public int recamplificazione;
public int recdevice;
public void Initialize() {
IsInitialized = true;
studioip = "";
porta = 0;
registro = "";
password = "";
tipologia = "";
rectipo = 0;
recvolume = 0;
recamplificazione = 0;
recdevice = 0;
}
}
public static String  _activity_create(boolean _firsttime) throws Exception{
// The pulsante layout is loaded after main into the same root, so its views lie over those of
// main; the views named in the layouts fill the matching view fields that the other subs use.
mostCurrent._activity.LoadLayout("main",processBA);
mostCurrent._activity.LoadLayout("pulsante",processBA);
anywheresoftware.b4a.keywords.Common.StartService(processBA,(Object)(mostCurrent._audioservice.getObject()));
return "";
}
/**
 * Rebuilds the page list: empty when not connected, otherwise the eight lines Pagina 1 to Pagina
 * 8, each carrying its page number as the value that _customlistview2_itemclick reads.
 */
public static String  _aggiornacvlist2(boolean _connesso) throws Exception{
int _i = 0;
mostCurrent._customlistview2.Clear();
if (_connesso) { 
{
final int step3 = 1;
final int limit3 = (int) (8);
_i = (int) (1) ;
for (;_i <= limit3 ;_i = _i + step3 ) {
mostCurrent._customlistview2.AddSingleLine2(BA.ObjectToCharSequence("Pagina "+BA.NumberToString(_i)),(Object)(_i));
 }
};
 };
return "";
}
/**
 * Loads the layout named page plus the item's value and ignores the position; for the line Pagina
 * 3 that is page3. Clearing the panel first keeps only one page in it.
 */
public static String  _customlistview2_itemclick(int _index,Object _value) throws Exception{
mostCurrent._pnlpagina.RemoveAllViews();
mostCurrent._pnlpagina.LoadLayout("page"+BA.ObjectToString(_value),processBA);
return "";
}
/**
 * Shows _searchhistory in its own order; an empty history leaves the list empty, since the loop
 * limit is then -1.
 */
public static String  _listaricerca_aggiorna(boolean _visibile) throws Exception{
int _i = 0;
mostCurrent._listaricerca.Clear();
{
final int step2 = 1;
final int limit2 = (int) (_searchhistory.getSize()-1);
_i = (int) (0) ;
for (;_i <= limit2 ;_i = _i + step2 ) {
mostCurrent._listaricerca.AddSingleLine(BA.ObjectToCharSequence(_searchhistory.Get(_i)));
 }
};
mostCurrent._listaricerca.setVisible(_visibile);
return "";
}
public static String  _listastoria_aggiorna(String _testo) throws Exception{
anywheresoftware.b4a.objects.collections.List _righe = null;
int _i = 0;
// the new line goes at the top, the earlier ones after it
_righe = new anywheresoftware.b4a.objects.collections.List();
_righe.Initialize();
_righe.Add((Object)(_testo));
{
final int step5 = 1;
// The current lines are copied before Clear, which would lose them; with lines [b, a] and _testo c
// the list becomes [c, b, a], one line longer on each call.
final int limit5 = (int) (mostCurrent._listastoria.getSize()-1);
_i = (int) (0) ;
for (;_i <= limit5 ;_i = _i + step5 ) {
_righe.Add(mostCurrent._listastoria.GetItem(_i));
 }
};
mostCurrent._listastoria.Clear();
{
final int step9 = 1;
final int limit9 = (int) (_righe.getSize()-1);
_i = (int) (0) ;
for (;_i <= limit9 ;_i = _i + step9 ) {
mostCurrent._listastoria.AddSingleLine(BA.ObjectToCharSequence(_righe.Get(_i)));
 }
};
return "";
}
public static String  _messaggiocmd_click() throws Exception{
// Shows the stored _parlatext, so setting _parlatext alone does not change the label until this or
// _visualizzaparla2 runs.
mostCurrent._lblparla.setText(BA.ObjectToCharSequence(_parlatext));
return "";
}
public static String  _msgerrore(String _testo,boolean _lungo) throws Exception{
// _lungo true gives the long toast duration, false the short one.
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence(_testo),_lungo);
return "";
}
public static String  _process_globals() throws Exception{
anywheresoftware.b4a.objects.collections.Map _m = null;
_m = anywheresoftware.b4a.keywords.Common.File.ReadMap(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"settings.txt");
_settings = new zalteza.mblive.main._settingstype();
_settings.Initialize();
_settings.studioip = BA.ObjectToString(_m.Get((Object)("studioip")));
// Numbers go through Double.parseDouble and are then cut to int, so 5010 and 5010.0 both give 5010
// and 4.9 gives 4; a value that is not a number throws, and initializeProcessGlobals turns that
// into a RuntimeException during onCreate.
_settings.porta = (int)(Double.parseDouble(BA.ObjectToString(_m.Get((Object)("porta")))));
_settings.registro = BA.ObjectToString(_m.Get((Object)("registro")));
_settings.password = BA.ObjectToString(_m.Get((Object)("password")));
_settings.tipologia = BA.ObjectToString(_m.Get((Object)("tipologia")));
_settings.rectipo = (int)(Double.parseDouble(BA.ObjectToString(_m.Get((Object)("rectipo")))));
_settings.recvolume = (int)(Double.parseDouble(BA.ObjectToString(_m.Get((Object)("recvolume")))));
_settings.recamplificazione = (int)(Double.parseDouble(BA.ObjectToString(_m.Get((Object)("recamplificazione")))));
_settings.recdevice = (int)(Double.parseDouble(BA.ObjectToString(_m.Get((Object)("recdevice")))));
// 500 entries, all set to empty text; only 489 and 493 get text here.
_messages = new String[(int) (500)];
java.util.Arrays.fill(_messages,"");
_messages[(int) (489)] = "Connessione allo studio non riuscita";
_messages[(int) (493)] = "Messaggio dallo studio";
// The history starts empty in each new process.
_searchhistory = new anywheresoftware.b4a.objects.collections.List();
_searchhistory.Initialize();
_parlatext = "";
_preascoltoparams = "";
_extrainfo = "";
_utils = new com.un4seen.bass.BASS.Utils();
return "";
}
public static String  _salva_ricerca() throws Exception{
// Replaces ricerca.txt in the internal folder with the history, one entry per line, as the
// studioCommands test shows with a;b, c;d and e;f.
anywheresoftware.b4a.keywords.Common.File.WriteList(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"ricerca.txt",_searchhistory);
return "";
}
public static String  _visualizzaparla2(String _testo) throws Exception{
// Shows the given text directly, unlike _messaggiocmd_click, which shows _parlatext.
mostCurrent._lblparla.setText(BA.ObjectToCharSequence(_testo));
return "";
}
}
