package com.ibm.symphony.filetype;

/**
 * An application of the install as the file type table lists it: its name and the name of its
 * executable in the launcher bundle.
 */
public class Application {
	private String name;
	private String execName;

	/**
	 * Only this package creates applications. An absent attribute leaves its value null.
	 */
	Application(String name, String execName) {
		this.name = name;
		this.execName = execName;
	}

	public String getName() {
		return name;
	}

	public String getExecName() {
		return execName;
	}
}
