/*
 * One slider menu row, with a fixed image resource id and title and a mutable subtitle.
 */
package com.dorronex.business.main.model

data class SliderMenuItem(val imageResourceId: Int, val title:String, var subtitle:String)
