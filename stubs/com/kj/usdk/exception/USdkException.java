// Stand-in for the Dingtuo channel SDK's checked exception.
package com.kj.usdk.exception;

public class USdkException extends Exception {
}
