/*
 * Lets Kotlin code serve as a Windows hook procedure that JNA calls with the hook code, WPARAM and
 * raw LPARAM.
 */
package no.callelor.arcgis.jvm.gesture.windows

import com.sun.jna.Pointer
import com.sun.jna.platform.win32.WinDef
import com.sun.jna.platform.win32.WinUser

interface HookCallback : WinUser.HOOKPROC {
    fun callback(nCode: Int, wParam: WinDef.WPARAM?, lParam: Pointer?): WinDef.LRESULT
}
