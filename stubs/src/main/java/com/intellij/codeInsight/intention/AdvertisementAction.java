// Stand-in for the host platform's AdvertisementAction: marks an action that advertises a feature.
package com.intellij.codeInsight.intention;

public interface AdvertisementAction {
}
