package com.solvito.gaokao.info;

/**
 * An entry of the exercise screens' navigation list; the screens only declare a list of them.
 */
public class NavigationInfo {
}
