/*
 * Opt-in marker whose message limits use to tests or headless processes.
 */
package com.intellij.writerside.nebula.javascript

@RequiresOptIn(message = """
    This code is not intended to be called in IDE use cases, outside of the tests or Supernova-like headless processes. 
    """)
annotation class ManuallyDispatchingEdtEventsForJcef
