package com.velnedor.clipboard;

public final class R {
    private R() {}

    public static final class id {
        public static final int bottom=0x7f070011;
        public static final int buttonPanel=0x7f070017;
        public static final int end=0x7f070085;
        public static final int none=0x7f070113;
        public static final int top=0x7f0701dd;
        public static final int topPanel=0x7f0701e0;

        private id() {}
    }

    public static final class string {
        public static final int app_name=0x7f0a0006;

        private string() {}
    }
}
