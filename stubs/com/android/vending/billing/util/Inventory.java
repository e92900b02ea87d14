// Stand-in for the in-app billing v3 helper Inventory: the SKUs owned when the inventory was queried.
package com.android.vending.billing.util;

import java.util.Set;

public class Inventory
{
	private final Set<String> mOwnedSkus;

	Inventory(Set<String> ownedSkus)
	{
		mOwnedSkus = ownedSkus;
	}

	public boolean hasPurchase(String sku)
	{
		return mOwnedSkus.contains(sku);
	}
}
