// Stand-in for the QQ SDK's UiError: the error a share can report (this stand-in never reports one).
package com.tencent.tauth;

public class UiError {
}
