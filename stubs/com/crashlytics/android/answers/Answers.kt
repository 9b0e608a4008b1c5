// Stand-in for Answers (com.crashlytics.android.answers): a Fabric kit that reports nothing.
package com.crashlytics.android.answers

import io.fabric.sdk.android.Kit

class Answers : Kit()
