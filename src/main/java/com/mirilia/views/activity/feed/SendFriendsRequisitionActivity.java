/*
 * Declares an activity with no members of its own; all of its behaviour comes from MangerActivity.
 */
package com.mirilia.views.activity.feed;

import com.mirilia.views.activity.base.MangerActivity;

public class SendFriendsRequisitionActivity extends MangerActivity {


}
