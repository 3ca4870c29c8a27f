package com.velnedor.graphic;

public final class R {
    /**
     * 避免 {@link R} 類別被實體化。
     */
    private R() {
    }

    /**
     * 存放字串 Resource ID 的類別。
     */
    public static final class string {
        /**
         * 避免 {@link string} 類別被實體化。
         */
        private string() {
        }

        /**
         * App 名稱。
         */
        public static final int app_name = 0x7f0a0006;
    }

    public static final class id {
        /**
         * 避免 {@link id} 類別被實體化。
         */
        private id() {
        }

        public static final int topPanel = 0x7f0701e0;
        public static final int buttonPanel = 0x7f070017;
        public static final int end = 0x7f070085;
        public static final int bottom = 0x7f070011;
        public static final int none = 0x7f070113;
        public static final int top = 0x7f0701dd;
    }
}
