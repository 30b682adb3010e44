// Stand-in for the APICloud uzWx module (not to be had here): holds the callback that a mini program's launch of the app answers.
package com.uzmap.pkg.uzmodules.uzWx;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

public class UzWx {

    public static UZModuleContext miniToApp;
}
