/*
 * Stand-in for the RCP platform's launcher type: what a selection offers when it names a document
 * by its URI.
 */
package com.ibm.rcp.ui.launcher;

public interface IURIProvider {
}
