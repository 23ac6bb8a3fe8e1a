/*
 * Layout script for the main layout: sets the scale rate to 0.3, then passes the whole views map
 * to scaleAll, whatever the width, height or scale.
 */
package zalteza.mblive.designerscripts;

import android.view.View;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.LayoutBuilder;
import anywheresoftware.b4a.keywords.LayoutValues;

import java.util.Map;

public class LS_main{

public static void LS_general(BA ba, View rootPanel,LayoutValues lv, Map props, Map<String, LayoutBuilder.ViewWrapperAndAnchor> views, int width, int height, float scale) throws Exception{
LayoutBuilder.setScaleRate(0.3d);
LayoutBuilder.scaleAll(views);

}
}
