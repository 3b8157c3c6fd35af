// Stand-in for the game's launcher activity. The game is the host program that loads this plug-in and is
// not rebuilt here; a push's tap intent opens this activity in its place.
package com.gs.blockycopter;

import android.app.Activity;

public class GameActivity extends Activity
{
}
