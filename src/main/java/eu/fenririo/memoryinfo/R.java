package eu.fenririo.memoryinfo;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class string {
        public static final int achievement_test_achievement=0x7f060040;
        public static final int app_id=0x7f060041;
        public static final int app_name=0x7f060042;
        public static final int package_name=0x7f06004b;
    }
}
