/*
 * Declares an empty class with no fields or methods.
 */
package com.prirovia.common.utils

class RudenessScreenHelper {
}
