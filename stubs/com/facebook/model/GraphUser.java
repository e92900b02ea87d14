// Stand-in for Facebook SDK 3 GraphUser: a Graph API user.
package com.facebook.model;

public interface GraphUser extends GraphObject
{
	String getFirstName();
}
