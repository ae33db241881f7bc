// Stand-in for the host platform's GraphProperty: an observable value of a PropertyGraph.
package com.intellij.openapi.observable.properties;

public interface GraphProperty<T> extends ObservableMutableProperty<T> {
}
