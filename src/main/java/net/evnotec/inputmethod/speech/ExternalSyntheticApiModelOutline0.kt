package net.evnotec.inputmethod.speech
