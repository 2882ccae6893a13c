// Stand-in for the Facebook SDK (facebook-share): what a share dialog shares.
package com.facebook.share.model;

public abstract class ShareContent {
}
