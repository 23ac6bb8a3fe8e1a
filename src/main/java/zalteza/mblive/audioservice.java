/*
 * Runs an Android service that streams microphone audio to a studio host and plays back audio that
 * host sends in return, while a second connection carries a text command protocol. Service_start
 * sets up BASS and connects socket1. When it connects, socket1_connected opens the control stream
 * and sends a login. A later server command makes socket2 connect, and socket2_connected starts
 * recording and the Opus encoder. Received audio is prebuffered into a playback stream whose rate
 * a timer adjusts, and every handler shares the static fields below. An error or termination on
 * either stream stops the service, and service_destroy releases the audio and network resources.
 */
package zalteza.mblive;

import android.content.Context;
import android.content.Intent;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.ServiceHelper;

public class audioservice extends  android.app.Service{
	/**
	 * Forwards any broadcast to a start of this service, attaching the received intent as an extra
	 * so the start path can recover it.
	 */
	public static class audioservice_BR extends android.content.BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			BA.LogInfo("** Receiver (audioservice) OnReceive **");
			android.content.Intent in = new android.content.Intent(context, audioservice.class);
			if (intent != null)
				in.putExtra("b4a_internal_intent", intent);
			anywheresoftware.b4a.objects.ServiceHelper.StarterHelper.startServiceFromReceiver
					(context, in, false, BA.class);
		}

	}
    /**
     * Holds the live instance from onCreate until onDestroy; the static handlers reach _service,
     * _main and _starter through it, so they rely on the service being alive when they run.
     */
    static audioservice mostCurrent;
	/**
	 * Created once per process and reused across service restarts, so the setup inside the null
	 * check in onCreate runs only on the first creation.
	 */
	public static BA processBA;
    private ServiceHelper _service;
    public static Class<?> getObject() {
		return audioservice.class;
	}
	@Override
	public void onCreate() {
		super.onCreate();
        mostCurrent = this;
        if (processBA == null) {
			processBA = new BA(this, null, null, "zalteza.mblive", "zalteza.mblive.audioservice");
			if (BA.isShellModeRuntimeCheck(processBA)) {
				processBA.raiseEvent2(null, true, "SHELL", false);
			}
        	try {
                // Initialises the process globals of the main module by reflection; any failure is
                // rethrown unchecked, which aborts service creation.
                Class<?> c = Class.forName(BA.applicationContext.getPackageName() + ".main");
				c.getMethod("initializeProcessGlobals").invoke(null, (Object[])null);
            } catch (Exception e) {
				throw new RuntimeException(e);
			}
            
            // Registers the subs by name, which is what lets raiseEvent and the htSubs lookup in
            // handleStart find service_create, service_start and service_destroy.
            processBA.loadHtSubs(this.getClass());
	        ServiceHelper.init();
        }
        _service = new ServiceHelper(this);
        processBA.service = this;
        
        if (BA.isShellModeRuntimeCheck(processBA)) {
			processBA.raiseEvent2(null, true, "CREATE", true, "zalteza.mblive.audioservice", processBA, _service, anywheresoftware.b4a.keywords.Common.Density);
		}
        // A false result means the create event is deferred; onStartCommand then raises
        // service_create itself inside its wait-for-layout runnable before the start is handled.
        if (!ServiceHelper.StarterHelper.startFromServiceCreate(processBA, false)) {
				
		}
        else {
            processBA.setActivityPaused(false);
            BA.LogInfo("*** Service (audioservice) Create ***");
            processBA.raiseEvent(null, "service_create");
        }
        processBA.runHook("oncreate", this, null);
	}

    /**
     * The legacy start callback forwards to onStartCommand with zero flags and start id.
     */
    @Override
	public void onStart(android.content.Intent intent, int startId) {
        onStartCommand(intent, 0, 0);
    }
    @Override
    public int onStartCommand(final android.content.Intent intent, int flags, int startId) {
    	// If the starter helper can run now it handles the start directly; otherwise creation and
    	// start are queued together, so service_create still runs before service_start.
    	if (ServiceHelper.StarterHelper.onStartCommand(processBA, new Runnable() {
            public void run() {
                handleStart(intent);
            }}))
            ;
        else {
            ServiceHelper.StarterHelper.addWaitForLayout (new Runnable() {
                public void run() {
                    processBA.setActivityPaused(false);
                    BA.LogInfo("** Service (audioservice) Create **");
                    processBA.raiseEvent(null, "service_create");
                    handleStart(intent);
                    ServiceHelper.StarterHelper.removeWaitForLayout();
                }
            });
        }
        processBA.runHook("onstartcommand", this, new Object[] {intent, flags, startId});
		// Not sticky: the system does not recreate the service after killing it unless a new start
		// request arrives.
		return android.app.Service.START_NOT_STICKY;
    }
    public void onTaskRemoved(android.content.Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }
    private void handleStart(android.content.Intent intent) {
    	BA.LogInfo("** Service (audioservice) Start **");
    	// The start sub is optional; when it declares a parameter, the start intent is wrapped and
    	// passed to it, otherwise it is called with no arguments.
    	java.lang.reflect.Method startEvent = processBA.htSubs.get("service_start");
    	if (startEvent != null) {
    		if (startEvent.getParameterTypes().length > 0) {
    			anywheresoftware.b4a.objects.IntentWrapper iw = ServiceHelper.StarterHelper.handleStartIntent(intent, _service, processBA);
    			processBA.raiseEvent(null, "service_start", iw);
    		}
    		else {
    			processBA.raiseEvent(null, "service_start");
    		}
    	}
    }
    
	@Override
	public void onDestroy() {
        // Service_destroy is raised while processBA.service is still set, and the references are
        // cleared only afterwards.
        super.onDestroy();
        BA.LogInfo("** Service (audioservice) Destroy **");
    	processBA.raiseEvent(null, "service_destroy");
        processBA.service = null;
		mostCurrent = null;
		processBA.setActivityPaused(true);
        processBA.runHook("ondestroy", this, null);
	}

@Override
	public android.os.IBinder onBind(android.content.Intent intent) {
		// Binding is not supported; the service is only started.
		return null;
	}public anywheresoftware.b4a.keywords.Common __c = null;
public static com.un4seen.bass.BASS _bass = null;
public static com.un4seen.bass.BASSenc _bassenc = null;
public static com.un4seen.bass.BASSenc_OPUS _bassopus = null;
public static com.un4seen.bass.BASSenc.EncodeProcedure _encodeproc = null;
public zalteza.mblive.main _main = null;
public zalteza.mblive.starter _starter = null;
/**
 * Zero means no recording is running; volume_microfono checks this before touching effects.
 */
public static int _recordhandle = 0;
public static int _opusencoderhandle = 0;
/**
 * Elsewhere a device query on this handle returning more than -1 is used as the test that a
 * playback stream exists.
 */
public static int _playbackstream = 0;
/**
 * The frequency read when playback starts; chkrate_tick adds to it when it raises the rate.
 */
public static int _basefreq = 0;
public static int _currentfreq = 0;
/**
 * Handle of the volume effect on the recording, or 0 when none is attached.
 */
public static int _micfxhandle = 0;
public static com.un4seen.bass.BASS.RecordProcWrapper _recordproc = null;
public static com.un4seen.bass.BASS.PutFileDataWrapper _putfiledata = null;
public static com.un4seen.bass.BASS.FileUserWrapper _fileuser = null;
public static anywheresoftware.b4a.objects.SocketWrapper _socket1 = null;
public static anywheresoftware.b4a.objects.SocketWrapper _socket2 = null;
public static anywheresoftware.b4a.randomaccessfile.AsyncStreams _controlstreams = null;
public static anywheresoftware.b4a.randomaccessfile.AsyncStreams _audiostreams = null;
public static anywheresoftware.b4a.objects.Timer _ratetimer = null;
/**
 * Accumulates control text across reads until a full terminated block has arrived.
 */
public static anywheresoftware.b4a.keywords.StringBuilderWrapper _receivebuffer = null;
/**
 * Length of the password prefix that outgoing messages carry; incoming non-error commands start
 * after this many characters.
 */
public static int _passwordlength = 0;
public zalteza.mblive.mbgb _streamcommands = null;
public static boolean _previewactive = false;
/**
 * Collects the first received audio bytes until at least _buffersize are available to open the
 * playback stream.
 */
public static zalteza.mblive.bytesbuilder _bytebuilder = null;
public static anywheresoftware.b4j.object.JavaObject _nativeobject = null;
public static int _buffersize = 0;
/**
 * Any control stream error is logged and ends the whole service.
 */
public static String  _astream_error() throws Exception{
mostCurrent._starter._scrivi_debug("Astream_Error "+anywheresoftware.b4a.keywords.Common.LastException(processBA).getMessage());
anywheresoftware.b4a.keywords.Common.StopService(processBA,"");
return "";
}
public static String  _astream_newdata(byte[] _data) throws Exception{
String _serverstring = "";
String[] _apezzi = null;
String[] _parti = null;
int _i = 0;
int _j = 0;
String _comando = "";
String _parametri = "";
int _poss = 0;
int _l = 0;
_serverstring = "";
_apezzi = new String[(int) (0)];
java.util.Arrays.fill(_apezzi,"");
_parti = new String[(int) (0)];
java.util.Arrays.fill(_parti,"");
_i = 0;
_comando = "";
_parametri = "";
_poss = 0;
_l = 0;
// ISO-8859-1 maps each byte to exactly one character, so the text round-trips with the encoding
// _inetwrite uses.
_serverstring = anywheresoftware.b4a.keywords.Common.BytesToString(_data,(int) (0),_data.length,"ISO-8859-1");
_receivebuffer.Append(_serverstring);
_serverstring = _receivebuffer.ToString();
_l = _receivebuffer.getLength();
// a complete message block ends with four pound signs
if (_serverstring.endsWith("\u00a3\u00a3\u00a3\u00a3")) { 
_receivebuffer.Remove((int) (0),_receivebuffer.getLength());
// The debug log shows at most the first 60 characters; a 200-character block logs characters 0 to
// 59.
if (_l>60) { 
_l = (int) (60);};
mostCurrent._starter._scrivi_debug("astream_Newdata "+_serverstring.substring((int) (0),_l));
_apezzi = anywheresoftware.b4a.keywords.Common.Regex.Split("\\"+"\u00a3\u00a3\u00a3\u00a3",_serverstring);
{
final int step13 = 1;
final int limit13 = (int) (_apezzi.length-1);
_i = (int) (0) ;
for (;_i <= limit13 ;_i = _i + step13 ) {
// Error messages carry no password prefix, so their command is the first character and the
// parameters follow it.
if (anywheresoftware.b4a.keywords.Common.Asc(_apezzi[_i].charAt((int) (0)))==mostCurrent._streamcommands._cmdmsgerror) { 
_comando = BA.ObjectToString(_apezzi[_i].charAt((int) (0)));
_parametri = _apezzi[_i].substring((int) (1));
 }else {
// other commands follow the password prefix
if (_apezzi[_i].length()>_passwordlength) { 
// With a 4-character password, the piece "abcdXhello" gives command "X" and parameters "hello".
_comando = BA.ObjectToString(_apezzi[_i].charAt(_passwordlength));
_parametri = _apezzi[_i].substring((int) (_passwordlength+1));
 };
 };
// SwitchObjectToInt returns the position of the first matching constant, so 0 is cmdtrimfield, 1
// cmdmsgerror, 2 cmdnested, 3 cmdpreascolto and 4 cmdsocket2connect; an unmatched code runs no
// case.
switch (BA.switchObjectToInt(anywheresoftware.b4a.keywords.Common.Asc(BA.ObjectToChar(_comando)),mostCurrent._streamcommands._cmdtrimfield,mostCurrent._streamcommands._cmdmsgerror,mostCurrent._streamcommands._cmdnested,mostCurrent._streamcommands._cmdpreascolto,mostCurrent._streamcommands._cmdsocket2connect)) {
case 0: {
mostCurrent._main._parlatext = _parametri.trim();
 break; }
case 1: {
// Shows the error in main through a delayed call, joining a message text, the studio address and
// the server's parameters on separate lines.
anywheresoftware.b4a.keywords.Common.CallSubDelayed3(processBA,mostCurrent._main.getObject(),"msgerrore",(Object)(mostCurrent._main._messages[(int) (493)]+"\n"+mostCurrent._main._settings.studioip+"\n"+_parametri),(Object)(anywheresoftware.b4a.keywords.Common.False));
 break; }
case 2: {
// Nested commands carry a subcommand in their first parameter character, matched in order against
// init list, add list, search list, visualize, item click and history update.
switch (BA.switchObjectToInt((anywheresoftware.b4a.keywords.Common.Asc(_parametri.charAt((int) (0)))),mostCurrent._streamcommands._cmdinitlist,mostCurrent._streamcommands._cmdaddlist,mostCurrent._streamcommands._cmdsearchlist,mostCurrent._streamcommands._cmdvisualize,mostCurrent._streamcommands._cmditemclick,mostCurrent._streamcommands._cmdhistoryupdate)) {
case 0: 
case 1: {
// Init list clears the search history first; after that, init and add both append the same way.
if (anywheresoftware.b4a.keywords.Common.Asc(_parametri.charAt((int) (0)))==mostCurrent._streamcommands._cmdinitlist) { 
mostCurrent._main._searchhistory.Initialize();};
// Entries are separated by sepchar, and each "a;b" entry is stored swapped as "b;a", so "12;Rossi"
// becomes "Rossi;12"; entries with no ';' or with ';' first are skipped.
_parti = anywheresoftware.b4a.keywords.Common.Regex.Split(BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(mostCurrent._streamcommands._sepchar)),_parametri.substring((int) (1)));
{
final int step36 = 1;
final int limit36 = (int) (_parti.length-1);
_j = (int) (0) ;
for (;_j <= limit36 ;_j = _j + step36 ) {
_poss = _parti[_j].indexOf(";");
if (_poss>0) { 
mostCurrent._main._searchhistory.Add((Object)(_parti[_j].substring((int) (_poss+1))+";"+_parti[_j].substring((int) (0),_poss)));
 };
 }
};
 break; }
case 2: {
// Refreshes the search list in main synchronously and then saves it.
anywheresoftware.b4a.keywords.Common.CallSubNew2(processBA,"Main","listaricerca_aggiorna",(Object)(anywheresoftware.b4a.keywords.Common.True));
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,"Main","salva_ricerca");
 break; }
case 3: {
// Joins the ';' separated fields with CRLF, so "a;b" becomes "a\r\nb\r\n"; when the first field is
// empty the text sent to main stays empty.
_parti = anywheresoftware.b4a.keywords.Common.Regex.Split(";",_parametri.substring((int) (1)));
if (_parti.length>0) { 
_parametri = "";
if (_parti[(int) (0)].equals("")==anywheresoftware.b4a.keywords.Common.False) { 
{
final int step54 = 1;
final int limit54 = (int) (_parti.length-1);
_j = (int) (0) ;
for (;_j <= limit54 ;_j = _j + step54 ) {
_parametri = _parametri+_parti[_j]+anywheresoftware.b4a.keywords.Common.CRLF;
 }
};
 };
anywheresoftware.b4a.keywords.Common.CallSubDelayed2(processBA,mostCurrent._main.getObject(),"visualizzaparla2",(Object)(_parametri));
 };
 break; }
case 4: {
// Simulates a click on the list in main with the fixed arguments 0 and 1.
anywheresoftware.b4a.keywords.Common.CallSubDelayed3(processBA,mostCurrent._main.getObject(),"CustomListView2_ItemClick",(Object)(0),(Object)(1));
 break; }
case 5: {
// Passes the history text that follows the subcommand character.
anywheresoftware.b4a.keywords.Common.CallSubDelayed2(processBA,mostCurrent._main.getObject(),"listastoria_aggiorna",(Object)(_parametri.substring((int) (1))));
 break; }
}
;
 break; }
case 3: {
// Only when preview is not active: a V0 marker between sepchars unmutes the preview playback, and
// a V1 marker reapplies the configured microphone volume. The marker must not sit at position 0,
// because indexOf must be greater than 0.
if (_previewactive==anywheresoftware.b4a.keywords.Common.False) { 
if (_parametri.indexOf(BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(mostCurrent._streamcommands._sepchar))+"V0"+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(mostCurrent._streamcommands._sepchar)))>0) { 
_pausa_preascolto(anywheresoftware.b4a.keywords.Common.False);
 }else if(_parametri.indexOf(BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(mostCurrent._streamcommands._sepchar))+"V1"+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(mostCurrent._streamcommands._sepchar)))>0) { 
_volume_microfono(mostCurrent._main._settings.recvolume);
 };
 };
// The latest preview parameters are stored in main whether or not they changed any volume.
mostCurrent._main._preascoltoparams = _parametri;
 break; }
case 4: {
// The port may arrive as a decimal and is truncated; only values from 1 to 65535 start a connect,
// with a 15 s timeout, and the result arrives in socket2_connected.
_l = (int)(Double.parseDouble(_parametri));
if (_l>0 && _l<65536) { 
mostCurrent._starter._scrivi_debug("Socket 2 connect: "+mostCurrent._main._settings.studioip+":"+BA.NumberToString(_l));
_socket2.Connect(processBA,mostCurrent._main._settings.studioip,_l,(int) (15000));
 };
 break; }
}
;
 }
};
 };
return "";
}
/**
 * The server closing the control stream ends the service.
 */
public static String  _astream_terminated() throws Exception{
mostCurrent._starter._scrivi_debug("Astream_Terminated");
anywheresoftware.b4a.keywords.Common.StopService(processBA,"");
return "";
}
public static String  _astream2_error() throws Exception{
mostCurrent._starter._scrivi_debug("Astream2_Error "+anywheresoftware.b4a.keywords.Common.LastException(processBA).getMessage());
anywheresoftware.b4a.keywords.Common.StopService(processBA,"");
return "";
}
/**
 * Received audio feeds the playback stream once it exists; before that it is prebuffered here.
 * Data that arrives while no stream exists but the rate timer is already enabled is dropped.
 */
public static String  _astream2_newdata(byte[] _data) throws Exception{
com.un4seen.bass.BASS.BASS_CHANNELINFO _c = null;
if (_bass.BASS_ChannelGetDevice(_playbackstream)>-1) { 
_putfiledata.BASS_StreamPutFileData(_playbackstream,_data,_data.length);
 }else if(_ratetimer.getEnabled()==anywheresoftware.b4a.keywords.Common.False) { 
// collect data until enough is buffered to create the playback stream
_bytebuilder._append(_data);
// With 1500-byte chunks, the third chunk brings the total to 4500, which reaches the 4096
// threshold and opens the stream with all 4500 bytes.
if (_bytebuilder._getlength()>=_buffersize) { 
_data = _bytebuilder._toarray();
_bytebuilder._clear();
_playbackstream = _fileuser.BASS_StreamCreateFileUser((int) (2),(int) (1048576),_data);
if (_playbackstream!=0) { 
_bass.BASS_ChannelSetPosition(_playbackstream,(long) (0),(int) (33554432));
_c = new com.un4seen.bass.BASS.BASS_CHANNELINFO();
_bass.BASS_ChannelGetInfo(_playbackstream,_c);
// The base and current frequencies start equal, so the first timer tick changes the rate only if
// the buffer has grown.
_basefreq = _c.freq;
_currentfreq = _c.freq;
// Enabling the timer also marks that a stream was created, which stops later data from being
// prebuffered again.
_ratetimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
_bass.BASS_ChannelSetAttribute(_playbackstream,(int) (9),(float) (10));
_bass.BASS_ChannelSetAttribute(_playbackstream,(int) (5),(float) (1));
_bass.BASS_ChannelPlay(_playbackstream,anywheresoftware.b4a.keywords.Common.False);
 }else {
// If the stream cannot be created, the server is asked to stop the preview.
mostCurrent._starter._scrivi_debug("Errore preascoltostream: "+_bass_geterrordescription());
_stop_preascolto();
 };
 };
 };
return "";
}
public static String  _astream2_terminated() throws Exception{
mostCurrent._starter._scrivi_debug("Astream2_Terminated");
anywheresoftware.b4a.keywords.Common.StopService(processBA,"");
return "";
}
/**
 * Turns the last BASS error code into text. The code is matched by its position in the list, so
 * code 5, the fifth value, gives "invalid handle". Code 0 gives an empty string, and an unlisted
 * code such as 99 returns "99".
 */
public static String  _bass_geterrordescription() throws Exception{
int _e = 0;
_e = _bass.BASS_ErrorGetCode();
switch (BA.switchObjectToInt(_e,0,1,2,3,5,6,7,8,14,18,19,20,23,25,27,31,32,33,37,40,41,43,44,45,46,-1,2100)) {
case 0: {
if (true) return "";
 break; }
case 1: {
if (true) return "memory error";
 break; }
case 2: {
if (true) return "can't open the file";
 break; }
case 3: {
if (true) return "can't find a free sound driver";
 break; }
case 4: {
if (true) return "invalid handle";
 break; }
case 5: {
if (true) return "unsupported sample format";
 break; }
case 6: {
if (true) return "invalid position";
 break; }
case 7: {
if (true) return "BASS_Init has not been successfully called";
 break; }
case 8: {
if (true) return "already initialized/paused/whatever";
 break; }
case 9: {
if (true) return "can't get a free channel";
 break; }
case 10: {
if (true) return "an illegal type was specified";
 break; }
case 11: {
if (true) return "an illegal parameter was specified";
 break; }
case 12: {
if (true) return "illegal device number";
 break; }
case 13: {
if (true) return "illegal sample rate";
 break; }
case 14: {
if (true) return "the stream is not a file stream";
 break; }
case 15: {
if (true) return "the MOD music has no sequence data";
 break; }
case 16: {
if (true) return "no internet connection could be opened";
 break; }
case 17: {
if (true) return "couldn't create the file";
 break; }
case 18: {
if (true) return "requested data is not available";
 break; }
case 19: {
if (true) return "connection timedout";
 break; }
case 20: {
if (true) return "unsupported file format";
 break; }
case 21: {
if (true) return "invalid BASS version";
 break; }
case 22: {
if (true) return "codec is not available/supported";
 break; }
case 23: {
if (true) return "the channel/file has ended";
 break; }
case 24: {
if (true) return "the device is busy";
 break; }
case 25: {
if (true) return "some other mystery problem";
 break; }
case 26: {
if (true) return "access denied (invalid password)";
 break; }
default: {
if (true) return BA.NumberToString(_e);
 break; }
}
;
return "";
}
/**
 * Runs every 3000 ms once playback starts. It picks a target rate from the amount of buffered
 * data, adding 100, 200 or 400 Hz above 2048, 3072 or 4096 bytes; the later tests override the
 * earlier ones. With a base of 48000 and 3500 bytes buffered the target is 48200. It slides over 4
 * s only when the target changes, and falls back to the base once the buffer drops to 2048 or
 * less.
 */
public static String  _chkrate_tick() throws Exception{
int _pos = 0;
float _wanted = 0f;
if (_bass.BASS_ChannelIsActive(_playbackstream)==com.un4seen.bass.BASS.BASS_ACTIVE_PLAYING) { 
// raise the playback rate as the buffered data grows
_wanted = (float) (_basefreq);
_pos = (int) (_bass.BASS_StreamGetFilePosition(_playbackstream,com.un4seen.bass.BASS.BASS_FILEPOS_BUFFER));
if (_pos>2048) { 
_wanted = (float) (_basefreq+100);};
if (_pos>3072) { 
_wanted = (float) (_basefreq+200);};
if (_pos>4096) { 
_wanted = (float) (_basefreq+400);};
if (_currentfreq!=_wanted) { 
_currentfreq = (int) (_wanted);
_bass.BASS_ChannelSlideAttribute(_playbackstream,com.un4seen.bass.BASS.BASS_ATTRIB_FREQ,_wanted,(int) (4000));
 };
 };
return "";
}
/**
 * Frames an outgoing message as password plus text plus terminator in ISO-8859-1, matching what
 * _astream_newdata expects.
 */
public static String  _inetwrite(String _testo) throws Exception{
_controlstreams.Write((mostCurrent._main._settings.password+_testo+"\u00a3\u00a3\u00a3\u00a3").getBytes("ISO-8859-1"));
return "";
}
/**
 * Writes the first _length bytes of the encoded buffer to the audio stream; a failed write is only
 * logged.
 */
public static String  _myenc_encproc(int _handle,int _channel,byte[] _buffer,int _length,Object _user) throws Exception{
if (anywheresoftware.b4a.keywords.Common.Not(_audiostreams.Write2(_buffer,(int) (0),_length))) { 
mostCurrent._starter._scrivi_debug("Error on myenc_encproc astream2.write2");
 };
return "";
}
/**
 * A true flag mutes the preview playback (volume 0) and false sets it to full (1). It acts only
 * when a playback stream exists, and changes the volume only when it differs, so repeated calls
 * neither reset it nor log.
 */
public static String  _pausa_preascolto(boolean _aflag) throws Exception{
com.un4seen.bass.BASS.FloatValue _v = null;
float _newvol = 0f;
_v = new com.un4seen.bass.BASS.FloatValue();
_newvol = 0f;
if (_bass.BASS_ChannelGetDevice(_playbackstream)>-1) { 
_bass.BASS_ChannelGetAttribute(_playbackstream,com.un4seen.bass.BASS.BASS_ATTRIB_VOL,_v);
if (_aflag) { 
_newvol = 0f;}
else {
_newvol = 1f;};
if (_v.value!=_newvol) { 
_bass.BASS_ChannelSetAttribute(_playbackstream,com.un4seen.bass.BASS.BASS_ATTRIB_VOL,_newvol);
mostCurrent._starter._scrivi_debug("Volume preascolto="+BA.NumberToString(_newvol));
 };
 };
return "";
}
/**
 * Creates the shared objects once per process; 4096 bytes is the prebuffer size used by
 * _astream2_newdata.
 */
public static String  _process_globals() throws Exception{
_bass = new com.un4seen.bass.BASS();
_bassenc = new com.un4seen.bass.BASSenc();
_bassopus = new com.un4seen.bass.BASSenc_OPUS();
_encodeproc = new com.un4seen.bass.BASSenc.EncodeProcedure();
_recordhandle = 0;
_opusencoderhandle = 0;
_playbackstream = 0;
_basefreq = 0;
_currentfreq = 0;
_micfxhandle = 0;
_recordproc = new com.un4seen.bass.BASS.RecordProcWrapper();
_putfiledata = new com.un4seen.bass.BASS.PutFileDataWrapper();
_fileuser = new com.un4seen.bass.BASS.FileUserWrapper();
_socket1 = new anywheresoftware.b4a.objects.SocketWrapper();
_socket2 = new anywheresoftware.b4a.objects.SocketWrapper();
_controlstreams = new anywheresoftware.b4a.randomaccessfile.AsyncStreams();
_audiostreams = new anywheresoftware.b4a.randomaccessfile.AsyncStreams();
_ratetimer = new anywheresoftware.b4a.objects.Timer();
_receivebuffer = new anywheresoftware.b4a.keywords.StringBuilderWrapper();
_passwordlength = 0;
_previewactive = false;
_bytebuilder = new zalteza.mblive.bytesbuilder();
_nativeobject = new anywheresoftware.b4j.object.JavaObject();
_buffersize = (int) (4096);
return "";
}
/**
 * Shows a notification with "studio ip:port - registro" that opens main, and keeps the service in
 * the foreground under notification id 1.
 */
public static String  _service_create() throws Exception{
anywheresoftware.b4a.objects.NotificationWrapper _n = null;
String _st = "";
_st = "";
_n = new anywheresoftware.b4a.objects.NotificationWrapper();
_n.Initialize();
_n.setIcon("icon");
_n.setVibrate(anywheresoftware.b4a.keywords.Common.False);
_st = mostCurrent._main._settings.studioip+":"+BA.NumberToString(mostCurrent._main._settings.porta)+" - "+mostCurrent._main._settings.registro;
_n.SetInfoNew(processBA,BA.ObjectToCharSequence("MB LIVE"),BA.ObjectToCharSequence(_st),(Object)(mostCurrent._main.getObject()));
mostCurrent._service.StartForeground((int) (1),(android.app.Notification)(_n.getObject()));
return "";
}
/**
 * Releases the recording, then the playback stream (first asking the server to stop the preview),
 * then BASS itself. It stops the rate timer, closes each async stream before its socket, and tells
 * main that the connection is gone.
 */
public static String  _service_destroy() throws Exception{
anywheresoftware.b4a.keywords.Common.LogImpl("36356993","Service_Destroy",(int) (0));
_bass.BASS_StreamFree(_recordhandle);
_bass.BASS_RecordFree();
if (_bass.BASS_ChannelGetDevice(_playbackstream)>-1) { 
_stop_preascolto();
_bass.BASS_ChannelStop(_playbackstream);
_bass.BASS_StreamFree(_playbackstream);
 };
_bass.BASS_Free();
_ratetimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_audiostreams.Close();
_socket2.Close();
_controlstreams.Close();
_socket1.Close();
anywheresoftware.b4a.keywords.Common.CallSubDelayed2(processBA,mostCurrent._main.getObject(),"aggiornacvlist2",(Object)(anywheresoftware.b4a.keywords.Common.False));
return "";
}
/**
 * Initialises BASS at 48000 Hz and loads the Opus plugin from the app's native library folder.
 * That folder comes from calling this service's GetNativeLibraryDir through JavaObject.
 */
public static String  _service_start(anywheresoftware.b4a.objects.IntentWrapper _startingintent) throws Exception{
mostCurrent._starter._scrivi_debug("AudioService_Start");
_bass.BASS_Init((int) (-1),(int) (48000),(int) (0));
_nativeobject.InitializeContext(processBA);
_bass.BASS_PluginLoad(BA.ObjectToString(_nativeobject.RunMethod("GetNativeLibraryDir",(Object[])(anywheresoftware.b4a.keywords.Common.Null)))+"/libbassopus.so",(int) (0));
_bytebuilder._initialize(processBA);
// The password length is cached here because _astream_newdata uses it to find the command
// character.
_passwordlength = mostCurrent._main._settings.password.length();
_receivebuffer.Initialize();
// The rate timer is created here but stays off until a playback stream exists.
_ratetimer.Initialize(processBA,"chkrate",(long) (3000));
_socket1.Initialize("Socket1");
_socket2.Initialize("Socket2");
_bass.BASS_SetConfig((int) (24),(int) (2));
_bass.BASS_SetConfig((int) (58),(int) (1));
_bass.BASS_SetConfig((int) (0),(int) (50));
_bass.BASS_SetConfig((int) (1),(int) (10));
_bass.BASS_SetConfig((int) (52),(int) (1000));
_bass.BASS_SetConfig((int) (12),(int) (2500));
mostCurrent._starter._scrivi_debug("Socket 1 connect: "+mostCurrent._main._settings.studioip+":"+BA.NumberToString(mostCurrent._main._settings.porta));
// The connection result arrives asynchronously in socket1_connected, with a 15 s timeout.
_socket1.Connect(processBA,mostCurrent._main._settings.studioip,mostCurrent._main._settings.porta,(int) (15000));
mostCurrent._service.StopAutomaticForeground();
return "";
}
/**
 * On success, the socket1 streams are wrapped with the event prefix "astream", so control data and
 * errors reach the astream handlers. A login is then sent listing registro, tipologia, quality,
 * codec and extra info, separated by sepchar and ending with a NUL character.
 */
public static String  _socket1_connected(boolean _connected) throws Exception{
String _cvquality = "";
if (_connected) { 
_controlstreams.Initialize(processBA,(java.io.InputStream)(_socket1.getInputStream()),(java.io.OutputStream)(_socket1.getOutputStream()),"astream");
// The quality text is "048" when rectipo is 0 and "096" otherwise.
_cvquality = BA.ObjectToString((mostCurrent._main._settings.rectipo==0?"048":"096"));
_inetwrite(BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(mostCurrent._streamcommands._cmdlogin))+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(mostCurrent._streamcommands._sepchar))+mostCurrent._main._settings.registro+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(mostCurrent._streamcommands._sepchar))+mostCurrent._main._settings.tipologia+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(mostCurrent._streamcommands._sepchar))+_cvquality+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(mostCurrent._streamcommands._sepchar))+"opus"+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(mostCurrent._streamcommands._sepchar))+mostCurrent._main._extrainfo+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(mostCurrent._streamcommands._sepchar))+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr((int) (0))));
anywheresoftware.b4a.keywords.Common.CallSubNew2(processBA,mostCurrent._main.getObject(),"aggiornacvlist2",(Object)(_connected));
anywheresoftware.b4a.keywords.Common.CallSubDelayed(processBA,mostCurrent._main.getObject(),"messaggiocmd_click");
 }else {
// A failed connect shows the host, the port and the exception message in main, then stops the
// service.
anywheresoftware.b4a.keywords.Common.CallSubDelayed3(processBA,mostCurrent._main.getObject(),"msgerrore",(Object)(mostCurrent._main._messages[(int) (489)]+"\n"+mostCurrent._main._settings.studioip+":"+BA.NumberToString(mostCurrent._main._settings.porta)+"\n"+anywheresoftware.b4a.keywords.Common.LastException(processBA).getMessage()),(Object)(anywheresoftware.b4a.keywords.Common.False));
anywheresoftware.b4a.keywords.Common.StopService(processBA,"");
 };
return "";
}
/**
 * On success, recording starts on the configured device at 48000 Hz, mono at 48 kbps or stereo at
 * 96 kbps when rectipo is 1, and the Opus encoder is started on it. Each failure is only logged,
 * and the service keeps running.
 */
public static String  _socket2_connected(boolean _connected) throws Exception{
com.un4seen.bass.BASS.BASS_DEVICEINFO _device = null;
com.un4seen.bass.BASS.BASS_RECORDINFO _rec = null;
com.un4seen.bass.BASS.BASS_CHANNELINFO _c = null;
int _devindex = 0;
int _chans = 0;
int _bitrate = 0;
_device = new com.un4seen.bass.BASS.BASS_DEVICEINFO();
_rec = new com.un4seen.bass.BASS.BASS_RECORDINFO();
_c = new com.un4seen.bass.BASS.BASS_CHANNELINFO();
if (_connected==anywheresoftware.b4a.keywords.Common.True) { 
if (anywheresoftware.b4a.keywords.Common.Not(_bass.BASS_RecordInit(mostCurrent._main._settings.recdevice))) { 
mostCurrent._starter._scrivi_debug("Error on BASS_RecordInit(0): "+_bass_geterrordescription());
 }else {
_devindex = _bass.BASS_RecordGetDevice();
mostCurrent._starter._scrivi_debug("Record device number is: "+BA.NumberToString(_devindex));
if ((_bass.BASS_RecordGetDeviceInfo(_devindex,_device))) { 
mostCurrent._starter._scrivi_debug("Device name:"+_device.name+anywheresoftware.b4a.keywords.Common.CRLF+"Device flags: "+BA.NumberToString(_device.flags)+anywheresoftware.b4a.keywords.Common.CRLF+"Device driver: "+_device.driver);
 };
if ((_bass.BASS_RecordGetInfo(_rec))) { 
mostCurrent._starter._scrivi_debug("Device inputs:"+BA.NumberToString(_rec.inputs)+anywheresoftware.b4a.keywords.Common.CRLF+"Device singlein: "+BA.ObjectToString(_rec.singlein)+anywheresoftware.b4a.keywords.Common.CRLF+"Device rate: "+BA.NumberToString(_rec.freq));
 };
_chans = (int) (1);
_bitrate = (int) (48);
if (mostCurrent._main._settings.rectipo==1) { 
_chans = (int) (2);
_bitrate = (int) (96);
 };
_recordhandle = _recordproc.RecordStart((int) (48000),_chans,mostCurrent._main._utils.MAKELONG((int) (8),(int) (25)),anywheresoftware.b4a.keywords.Common.Null);
if ((_recordhandle!=0)) { 
if (_bass.BASS_ChannelGetInfo(_recordhandle,_c)) { 
mostCurrent._starter._scrivi_debug("Record started "+BA.NumberToString(_recordhandle)+" at "+BA.NumberToString(_c.freq)+" hz - "+BA.NumberToString(_c.chans)+" channel(s)");
 };
// The volume effect is applied after the recording handle exists, because volume_microfono does
// nothing while it is 0.
_volume_microfono(mostCurrent._main._settings.recvolume);
// The encoder is configured for constant bitrate with a maximum delay of 25 ms, and is handed the
// encode procedure and socket2's output stream.
_opusencoderhandle = _bassopus.BASS_Encode_OPUS_Start(_recordhandle,"--bitrate "+BA.NumberToString(_bitrate)+" --hard-cbr --max-delay 25",(int) (262144),_encodeproc.encodeproc,_socket2.getOutputStream());
if (_opusencoderhandle!=0) { 
mostCurrent._starter._scrivi_debug("Encoder started  "+BA.NumberToString(_opusencoderhandle));
// The incoming side of socket2 goes to the astream2 handlers; with no output stream, this async
// stream only receives.
_audiostreams.Initialize(processBA,(java.io.InputStream)(_socket2.getInputStream()),(java.io.OutputStream)(anywheresoftware.b4a.keywords.Common.Null),"astream2");
 }else {
mostCurrent._starter._scrivi_debug("Error on BASS_Encode_OPUS_Start: "+_bass_geterrordescription());
 };
 }else {
mostCurrent._starter._scrivi_debug("Error on BASS_RecordStart: "+_bass_geterrordescription());
 };
 };
 }else {
// A failed socket2 connect is only logged; the control connection remains open.
mostCurrent._starter._scrivi_debug("Error connecting socket2: "+anywheresoftware.b4a.keywords.Common.LastException(processBA).getMessage());
 };
return "";
}
public static String  _stop_preascolto() throws Exception{
// Sends the stop-preview command with parameter "-1", ended by a NUL character.
_inetwrite(BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(mostCurrent._streamcommands._cmdstoppreascolto))+"-1"+BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr((int) (0))));
return "";
}
/**
 * Applies a microphone volume in percent to the recording, adding the configured amplification; it
 * does nothing until recording has started.
 */
public static String  _volume_microfono(int _vol) throws Exception{
com.un4seen.bass.BASS.BASS_FX_VOLUME_PARAM _p = null;
if (_recordhandle!=0) { 
// at 100% without amplification the volume effect is not needed
if (_vol==100 && mostCurrent._main._settings.recamplificazione==0) { 
if (_bass.BASS_ChannelRemoveFX(_recordhandle,_micfxhandle)) { 
_micfxhandle = (int) (0);
 };
if (true) return "";
 };
// When setting the priority fails, as it does for a handle of 0, a new volume effect is added at
// priority 100.
if (_bass.BASS_FXSetPriority(_micfxhandle,(int) (100))==anywheresoftware.b4a.keywords.Common.False) { 
_micfxhandle = _bass.BASS_ChannelSetFX(_recordhandle,com.un4seen.bass.BASS.BASS_FX_VOLUME,(int) (100));
 };
if (_micfxhandle!=0) { 
_p = new com.un4seen.bass.BASS.BASS_FX_VOLUME_PARAM();
_p.fCurrent = (float) (-1);
// The target is the sum divided by 100, so a volume of 80 with an amplification of 30 gives 1.1.
_p.fTarget = (float) ((_vol+mostCurrent._main._settings.recamplificazione)/(double)100);
if (_bass.BASS_FXSetParameters(_micfxhandle,(Object)(_p))) { 
mostCurrent._starter._scrivi_debug("Volume microfono "+BA.NumberToString(_p.fTarget));
 }else {
mostCurrent._starter._scrivi_debug("Error on BASS_FXSetParameters "+_bass_geterrordescription());
 };
 }else {
mostCurrent._starter._scrivi_debug("Error on BASS_ChannelSetFX "+_bass_geterrordescription());
 };
 };
return "";
}

/**
 * Called by name from _service_start through JavaObject to find the Opus plugin's .so file.
 */
public String GetNativeLibraryDir() {
    return getApplicationInfo().nativeLibraryDir;
}
/**
 * Returns the application's data directory.
 */
public String GetdeviceProtectedDataDir() {
    return getApplicationInfo().dataDir;
}
}
