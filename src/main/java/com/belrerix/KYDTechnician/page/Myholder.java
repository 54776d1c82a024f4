/*
 * Holds a single TextView reference, text_listcar. Adapters in this package that declare their own
 * inner Myholder shadow this class inside them.
 */
package com.belrerix.KYDTechnician.page;

import android.widget.TextView;

class Myholder {
	TextView text_listcar;
}
