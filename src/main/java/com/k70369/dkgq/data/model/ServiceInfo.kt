package com.k70369.dkgq.data.model

/** The service detail that the API server sends as JSON. */
data class ServiceInfo(val serviceIp: List<String>?)
