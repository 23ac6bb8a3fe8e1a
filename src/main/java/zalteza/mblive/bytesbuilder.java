/*
 * Keeps a growable byte buffer in which only the first _length bytes count as content, so B4A code
 * can append, insert, overwrite, remove, search and copy bytes out. Every size change goes through
 * _setlength, which grows the array when needed and never shrinks it, so the later ArrayCopy
 * writes fit. _initialize must run first, because it attaches the BA context and creates a
 * 100-byte array.
 */
package zalteza.mblive;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.agraham.byteconverter.ByteConverter;
import anywheresoftware.b4a.keywords.Common;

import java.lang.reflect.Method;
import java.util.HashMap;

public class bytesbuilder extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    private static HashMap<String, Method> htSubs;
    /**
     * Builds the BA context once and caches the reflected sub table in a static field shared by
     * all instances, then runs class_globals.
     */
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "zalteza.mblive.bytesbuilder");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            
        }
        if (BA.isShellModeRuntimeCheck(ba))
			   this.getClass().getMethod("_class_globals", zalteza.mblive.bytesbuilder.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

public Common __c = null;
public byte[] _buffer = null;
public ByteConverter _converter = null;
public int _length = 0;
public zalteza.mblive.main _main = null;
public zalteza.mblive.starter _starter = null;
public zalteza.mblive.audioservice _audioservice = null;
public zalteza.mblive.mbgb _mbgb = null;
public String  _class_globals() throws Exception{
_buffer = new byte[0];
_converter = new ByteConverter();
_length = 0;
return "";
}
public String  _clear() throws Exception{
_setlength(0);
return "";
}
public byte[]  _copywrapper() throws Exception{
return null;
}
public int  _getlength() throws Exception{
return _length;
}
public int  _indexof(byte[] _needle) throws Exception{
return _indexoffrom(_needle,0);
}
public int  _indexoffrom(byte[] _needle,int _start) throws Exception{
int _j = 0;
// Tries each start position up to the last one where the whole needle still fits. An empty needle
// matches at _start whenever _start is no greater than the length.
for (int _i = _start; _i <= _length - _needle.length; _i++) {
for (_j = 0; _j <= _needle.length - 1; _j++) {
if (_needle[_j]!=_buffer[_i+_j]) {
break;
}
}
// _j reaches the needle length only when no byte differed; for example, needle {2,3} in {1,2,3}
// fails at 0 and returns 1.
if (_j==_needle.length) {
return _i;
}
}
return -1;
}
public String  _initialize(BA _ba) throws Exception{
innerInitialize(_ba);
_buffer = new byte[100];
_length = 0;
return "";
}
public String  _insert(int _index,byte[] _value) throws Exception{
byte[] _temp = null;
// An index at or past the end becomes an append, and an index past the end is also logged, so no
// gap is left.
if (_index>=_length) { 
if (_index>_length) { 
Common.LogImpl("37733250","Index too large",0);
 };
_append(_value);
 }else {
// The tail is saved first because copying the value in would overwrite it; it is then written back
// after the inserted bytes.
_temp = _copyfrom(_index);
_setlength(_length+_value.length);
_converter.ArrayCopy(_value,0,_buffer,_index,_value.length);
_converter.ArrayCopy(_temp,0,_buffer,_index+_value.length,_temp.length);
 };
return "";
}
// Writes the bytes over the content at index, growing the length when they reach past the end.
public String  _overwrite(int _index,byte[] _value) throws Exception{
if (_index>=_length) { 
if (_index>_length) { 
Common.LogImpl("37798786","Index too large",0);
 };
_append(_value);
 }else {
// The length grows only when the bytes run past the end; for example, 4 bytes at index 8 of 10
// give a length of 12.
if (_value.length+_index>_length) { 
_setlength(_value.length+_index);
 };
_converter.ArrayCopy(_value,0,_buffer,_index,_value.length);
 };
return "";
}
public byte[] _remove(int _start,int _end) throws Exception{
byte[] _res = null;
byte[] _temp = null;
_res = _copyrange(_start,_end);
// Moves the bytes after _end down to _start, then cuts the length by the removed count.
if (_end<=_length) { 
_temp = _copyfrom(_end);
_converter.ArrayCopy(_temp,0,_buffer,_start,_temp.length);
 };
_setlength(_length-(_end-_start));
return _res;
}
// Sets the new length, growing the buffer if needed, and returns the previous length.
public int  _setlength(int _l) throws Exception{
int _oldl = 0;
byte[] _tmp = null;
_oldl = _length;
_length = _l;
if (_buffer.length<_l) { 
// Growth at least doubles the array: with 100 bytes, asking for 150 gives 200, and asking for 250
// gives 250.
_tmp = new byte[(int) (Common.Max(_buffer.length*2,_l))];
_converter.ArrayCopy(_buffer,0,_tmp,0,_buffer.length);
_buffer = _tmp;
 };
return _oldl;
}
public byte[] _toarray() throws Exception{
return _copyfrom(0);
}
public bytesbuilder  _append(byte[] _value) throws Exception{
// The old length returned by _setlength is where the new bytes start.
final int _oldlength = _setlength(_length+_value.length);
_converter.ArrayCopy(_value,0,_buffer,_oldlength,_value.length);
return this;
}
public byte[] _copyfrom(int _start) throws Exception{
return _copyrange(_start,_length);
}
public byte[] _copyrange(int _start,int _end) throws Exception{
byte[] _b = null;
_b = new byte[_end-_start];
_converter.ArrayCopy(_buffer,_start,_b,0,_b.length);
return _b;
}
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
