// Stand-in for the XPopup library (not served by any registry here): the Builder's options,
// handed to the popup it builds.
package com.lxj.xpopup.core;

public class PopupSettings {
    public boolean shadowBg = true;
    public boolean dismissOnBackPressed = true;
    public boolean dismissOnTouchOutside = true;
    public int maxHeight;

    public <T extends BasePopupView> T apply(T popup) {
        popup.shadowBg = shadowBg;
        popup.dismissOnBackPressed = dismissOnBackPressed;
        popup.dismissOnTouchOutside = dismissOnTouchOutside;
        popup.maxHeight = maxHeight;
        return popup;
    }
}
