/*
 * Holds a dictionary entry; index starts at -1, the counters at zero and the strings empty.
 */
package net.evnotec.inputmethod.vo

class DictWord {
    var index: Int = -1
    var freq = 0
    var dpType = 0
    var inPhr: String = ""
    var inPys:String = ""
}
