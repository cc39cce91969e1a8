package com.alnevo.btbut;

import android.app.admin.DeviceAdminReceiver;

// The app's device admin, with the policies of res/xml/policies.xml.
public class MyAdmin extends DeviceAdminReceiver {
}
