/*
 * Where the runtime's messages go.
 */
package com.dranetec.sdk.android.logging

interface Logger
