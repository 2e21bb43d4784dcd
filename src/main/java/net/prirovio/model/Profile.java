/*
 * A plain holder for a member's email, names, birthday and gender, with setters that check
 * nothing. MyPandoraFactory passes it to profile callbacks and sends it out for profile updates.
 */
package net.prirovio.model;

import java.util.Date;

/**
 * A club member's profile. Gender 0 is shown as male, any other value as female.
 */
public class Profile {
	private String _email;
	private String _firstname;
	private String _lastname;
	private Date _birthday;
	/**
	 * Starts at 0, so a profile whose gender is never set counts as male.
	 */
	private int _gender;

	public String getEmail() {
		return _email;
	}

	public void setEmail(String email) {
		_email = email;
	}

	public String getFirstname() {
		return _firstname;
	}

	public void setFirstname(String firstname) {
		_firstname = firstname;
	}

	public String getLastname() {
		return _lastname;
	}

	public void setLastname(String lastname) {
		_lastname = lastname;
	}

	public Date getBirthday() {
		return _birthday;
	}

	public void setBirthday(Date birthday) {
		_birthday = birthday;
	}

	public int getGender() {
		return _gender;
	}

	public void setGender(int gender) {
		_gender = gender;
	}
}
