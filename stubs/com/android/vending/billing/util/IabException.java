// Stand-in for the in-app billing v3 helper IabException: a failed billing operation, carrying its IabResult.
package com.android.vending.billing.util;

public class IabException extends Exception
{
	private static final long serialVersionUID = 1L;

	public IabException(IabResult result)
	{
		super(result.toString());
	}
}
