/*
 * Collects parameter validators for one API call, logs the call, and reports the first failure
 * through an optional callback. isValid first starts API logging for the initialize domain or when
 * the log manager is active for this call, then writes a debug line, then checks SDK
 * initialization unless that check was turned off, and then runs the validators in the order they
 * were added. setLog and addValidator must be called before isValid, or their data is missing from
 * both the log and the checks. On a failure, isValid returns false and, if a callback was given,
 * sends it an error result.
 */
package com.sybenex.android.mop.internal.validate

import com.sybenex.android.mop.ApiLogManager
import com.sybenex.android.mop.MetaData
import com.sybenex.android.mop.NcCallback
import com.sybenex.android.mop.NcDomain
import com.sybenex.android.mop.NcEnvironment
import com.sybenex.android.mop.NcError
import com.sybenex.android.mop.NcPlatformSdk
import com.sybenex.android.mop.Utils
import com.sybenex.android.mop.utils.LogUtils
import com.sybenex.android.mop.utils.NcResultBuilder
import org.json.JSONException
import org.json.JSONObject

internal class Validate {
  val callback: NcCallback?
  val metaData: MetaData

  /**
   * Validators are logged and checked in insertion order, and duplicates are kept.
   */
  private var validatorList: MutableList<AbstractValidator<out Any?>> = ArrayList()
  private val sdkInitializationRequired: Boolean

  constructor(callback: NcCallback, metaData: MetaData) : this(callback, metaData, true)
  /**
   * With a null callback, failures only reach the log and the return value of isValid.
   */
  constructor(callback: NcCallback?, metaData: MetaData, sdkInitializationRequired: Boolean) {
    this.callback = callback
    this.metaData = metaData
    this.sdkInitializationRequired = sdkInitializationRequired
  }

  constructor(metaData: MetaData, sdkInitializationRequired: Boolean) : this(
    null,
    metaData,
    sdkInitializationRequired
  )

  constructor(metaData: MetaData) : this(null, metaData, true)

  private var format: String? = null
  private var args: Array<Any>? = null

  /**
   * Null arguments are stored as the string "null", so the formatting and JSON conversion below
   * never see null; for example, setLog("id=%s, n=%d", null, 3) stores ["null", 3].
   */
  fun setLog(format: String, vararg paramArgs: Any?) {
    val array: MutableList<Any> = ArrayList()
    for (arg in paramArgs) {
      array.add(arg ?: "null")
    }
    this.format = format
    this.args = array.toTypedArray()
  }

  /**
   * Builds "apiMethod[name=value, ..., formatted extra]"; a method "get" with one validator "id"
   * showing 5 and no format gives "get[id=5]". If String.format throws, the extra text is dropped
   * but the separating comma is already appended.
   */
  private val log: String
    private get() {
      val builder: StringBuilder = StringBuilder()
      builder.append(metaData!!.apiMethod)
      builder.append("[")
      val count = validatorList.size
      for (i in 0 until count) {
        val currentValidator = validatorList[i]
        builder.append(currentValidator!!.name)
        builder.append("=")
        builder.append(currentValidator.displayValue)
        if (i < count - 1) {
          builder.append(", ")
        }
      }
      if (format != null && !format!!.isEmpty()) {
        if (count > 0) {
          builder.append(", ")
        }
        try {
          if (args != null) {
            builder.append(String.format(format!!, *args!!))
          }
        } catch (e: Exception) {
          LogUtils.e(TAG, "getLog() Exception", e)
        }
      }
      builder.append("]")
      return builder.toString()
    }

  private val logParams: JSONObject
    private get() {
      val result: JSONObject = JSONObject()
      try {
        for (currentValidator in validatorList) {
          result.put(currentValidator!!.name, currentValidator.jsonValue)
        }
        if (format != null && !format!!.isEmpty() && args != null) {
          // Keys are taken from the "key=..." parts of the comma-separated format.
          val currentLogList: List<String> = format!!.split(",")
          // Keys and arguments are paired by position up to the shorter list, so format "a=%s,
          // b=%s" with one argument yields only key "a".
          val maxIndex: Int =
            if (currentLogList.size < args!!.size) currentLogList.size else args!!.size
          for (i in 0 until maxIndex) {
            val tmp: String = currentLogList[i].split("=")[0].trim()
            // An argument whose escaped string is null adds no key.
            val param: String = Utils.getJsonEscapedString(
              args!![i]
            ) ?: continue
            result.put(tmp, param)
          }
        }
      } catch (e: JSONException) {
        // A JSONException stops filling, and the keys put so far are still returned.
        LogUtils.e(metaData!!.apiClass, "JSONException", e)
      }

      return result
    }

  fun isValid(): Boolean {
    // Logging starts before any check, so calls that fail validation are logged too.
    if (metaData!!.apiDomain == NcDomain.NcScv_Initialize.code || ApiLogManager.get().isActive(metaData)) {
      val params: JSONObject = logParams
      ApiLogManager.get().start(params, metaData)
    }

    if (NcEnvironment.get().currentEnableLog) {
      LogUtils.d(metaData!!.apiClass, log)
    }

    var isValid: Boolean = true

    var errorMessage: String? = null
    // This check runs before the validators, so NOT_INITIALIZED takes precedence over any
    // parameter error.
    if (sdkInitializationRequired && !NcPlatformSdk.isInitialized()) {
      LogUtils.w(
        metaData!!.apiClass,
        metaData!!.apiMethod + " Error : The SDK has not been initialized, make sure to call NcPlatformSdk.initialize() first."
      )
      isValid = false
      callback?.onCompleted(
        NcResultBuilder.buildError(
          (metaData!!.apiDomain),
          NcError.Error.NOT_INITIALIZED,
          "The SDK has not been initialized, make sure to call NcPlatformSdk.initialize() first."
        )
      )

      return false
    }

    // Only the first failing validator's message is reported; the rest are not evaluated.
    for (currentValidator in validatorList) {
      if (!currentValidator!!.isValid) {
        errorMessage = currentValidator.displayErrorMessage
        isValid = false
        break
      }
    }

    if (!isValid) {
      LogUtils.w(
        metaData!!.apiClass,
        metaData!!.apiMethod + " Error : " + errorMessage
      )
     callback?.onCompleted(
        NcResultBuilder.buildError(
          (metaData!!.apiDomain),
          NcError.Error.INVALID_PARAMETER,
          errorMessage
        )
      )
    }

    return isValid
  }

  fun addValidator(validator: AbstractValidator<out Any?>): Boolean {
    return validatorList.add(validator)
  }

  companion object {
    private val TAG: String = Validate::class.java.getSimpleName()
  }
}
