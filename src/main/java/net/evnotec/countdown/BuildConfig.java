package net.evnotec.countdown;

public final class BuildConfig {
}
