/*
 * Callback through which a VNText reports that its rendering has finished.
 */
package com.dalvelor.vnand.utils.text;

import com.dalvelor.vnand.actors.VNText;

public interface ITextRenderEvent {

    void finishedRender(VNText vntext);

}
