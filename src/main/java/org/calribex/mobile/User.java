/*
 * User passes every read and write of the id, username and password through the DemoApplication
 * singleton, so all User instances see the same stored values. The constructor saves its arguments
 * right away.
 */
package org.calribex.mobile;

import com.google.android.exoplayer2.demo.DemoApplication;

/*
 * Stores username and password parameters 
 */
 public class User {
 	private int id = 0;
	private String username;
	private String password;
	private String serverUsername;
	private String serverPassword;
	
	public User(String username, String password) {
		// The arguments are saved through DemoApplication and not kept in this object's own
		// fields.
		DemoApplication.getInstance().saveUsername(username);
		DemoApplication.getInstance().savePassword(password);
	}
	
	public int getId() {
		// Returns the stored id from DemoApplication, not the id field of this object.
		return DemoApplication.getInstance().getId();
	}
	
	public void setId(int id) {
		DemoApplication.getInstance().saveId(id);
	}
	
	public String getUsername() {
		return DemoApplication.getInstance().getUsername();
	}
	
	public void setUsername(String username) {
		DemoApplication.getInstance().saveUsername(username); 
	}

	public String getPassword() {
		return DemoApplication.getInstance().getPassword();
	}

	public void setPassword(String password) {
		DemoApplication.getInstance().savePassword(password);
	}
	
	/* For server side */
	public void setServerUsername(String serverUsername) {
		// Writes through saveUsername, the same store setUsername uses, so getUsername and
		// getServerUsername return the same value.
		DemoApplication.getInstance().saveUsername(serverUsername);
	}
	
	public String getServerUsername() {
		return DemoApplication.getInstance().getUsername();
	}
	
	public void setServerPassword(String serverPassword) {
		// Shares savePassword with setPassword, so the server password and the user password are
		// one stored value.
		DemoApplication.getInstance().savePassword(serverPassword);
	}

	public String getServerPassword() {
		return DemoApplication.getInstance().getPassword();
	}
	
}
