/*
 * Declares a stdcall native binding whose GetTouchInputInfo copies cInputs touch records of cbSize
 * bytes into pInputs.
 */
package no.callelor.arcgis.jvm.gesture.windows

import com.sun.jna.Pointer
import com.sun.jna.win32.StdCallLibrary

interface TouchUser32 : StdCallLibrary {
    fun GetTouchInputInfo(hTouchInput: Pointer, cInputs: Int, pInputs: Pointer, cbSize: Int): Boolean

    companion object

}
