/*
 * Plain value holder shaped like Android's Message, with a what code, two int arguments and an
 * object payload. Every obtain overload builds a fresh instance and sets only the fields it takes;
 * the rest stay 0 or null.
 */
package com.branora.comm

class Message {

    var what: Int = 0
    var arg1: Int = 0
    var arg2: Int = 0
    var obj: Any? = null

    companion object {

        fun obtain(): Message = Message()

        /**
         * Copies all four fields, but obj keeps the same reference and the object itself is not
         * copied.
         */
        fun obtain(orig: Message): Message {
            val m = obtain()
            m.what = orig.what
            m.arg1 = orig.arg1
            m.arg2 = orig.arg2
            m.obj = orig.obj
            return m
        }

        fun obtain(what: Int): Message {
            val m = obtain()
            m.what = what
            return m
        }

        fun obtain(what: Int, obj: Any): Message {
            val m = obtain()
            m.what = what
            m.obj = obj
            return m
        }

        /**
         * Fields that are not passed keep their defaults. For example, obtain(3, 7) gives what 3,
         * arg1 7, arg2 0 and obj null.
         */
        fun obtain(what: Int, arg1: Int): Message {
            val m = obtain()
            m.what = what
            m.arg1 = arg1
            return m
        }

        fun obtain(what: Int, arg1: Int, arg2: Int): Message {
            val m = obtain()
            m.what = what
            m.arg1 = arg1
            m.arg2 = arg2
            return m
        }

        fun obtain(what: Int, arg1: Int, obj: Any): Message {
            val m = obtain()
            m.what = what
            m.arg1 = arg1
            m.obj = obj
            return m
        }

        fun obtain(what: Int, arg1: Int, arg2: Int, obj: Any): Message {
            val m = obtain()
            m.what = what
            m.arg1 = arg1
            m.arg2 = arg2
            m.obj = obj
            return m
        }
    }
}
