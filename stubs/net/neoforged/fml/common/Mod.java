// Stand-in for the loader's annotation.
package net.neoforged.fml.common;

/**
 * Lacks runtime retention, unlike the loader's.
 */
public @interface Mod {
    String value();
}
