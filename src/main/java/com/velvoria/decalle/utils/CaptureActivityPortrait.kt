/*
 * Empty subclass of the barcode scanner's CaptureActivity, adding no behaviour.
 */
package com.velvoria.decalle.utils

import com.journeyapps.barcodescanner.CaptureActivity

class CaptureActivityPortrait : CaptureActivity()
