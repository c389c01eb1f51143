package nornerio.lannoria.ttwbz.qihoo;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
