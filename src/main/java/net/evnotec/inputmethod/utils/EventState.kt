package net.evnotec.inputmethod.utils

/** EventState - 事件状态标志对象，继承自TimedFlags */
object EventState : TimedFlags()
