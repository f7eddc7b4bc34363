/*
 * An empty VisUI window titled "filechooser", sized to its contents by pack.
 */
package com.dalvelor.anyyes.gdx.anyyes;

import com.kotcrab.vis.ui.widget.VisWindow;

public class NESFileChooser extends VisWindow {
    public NESFileChooser() {
        super("filechooser");
        pack();
    }
}
