package com.k70369.dkgq.data.model

/** The merchant info that the API server sends as JSON; the library reads none of it. */
class MerchantInfo
