/*
 * Wraps an ArrayList of MyAgentDataInfo; data-class equality compares that list's contents.
 */
package com.pribenor.weshoplib.model

data class MyAgentData(val agentProducts: ArrayList<MyAgentDataInfo>)
