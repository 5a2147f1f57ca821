package app.handler

import android.content.pm.ActivityInfo

/**
 * Activities keyed by the hash of their class name.
 */
class ActivityInfoList(capacity: Int) : HashMap<Int, ActivityInfo>(capacity)
