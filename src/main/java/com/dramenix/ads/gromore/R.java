package com.dramenix.ads.gromore;

public final class R {

    private R() {
    }

    public static final class id {

        private id() {
        }

        public static final int adChoices = 2131296335; // 广告Logo（AdChoice）View

        public static final int adChoicesContainer = 2131296336; // 广告Logo 父容器

        public static final int adParent = 2131296341; // 广告容器ID

        public static final int adTitleTv = 2131296342; // 应用标题

        public static final int adDescTv = 2131296338; // 应用描述

        public static final int adMediaView = 2131296340; // 广告素材，视频View

        public static final int adIconImg = 2131296339; // 应用Icon

        public static final int adBtn = 2131296334;

        public static final int adChoicesTv = 2131296337; // 广告标记
    }

    public static final class layout {

        private layout() {
        }

        public static final int temp = 2131493154;

    }

    public static final class string {

        private string() {
        }

        public static final int app_name = 2131820593; // 应用名

    }

    public static final class xml {

        private xml() {
        }

        public static final int pangle_file_paths = 2132017154;

    }

}
