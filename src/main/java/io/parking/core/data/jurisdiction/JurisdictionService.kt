package io.parking.core.data.jurisdiction

import androidx.lifecycle.LiveData
import io.parking.core.data.api.ApiResponse
import wk.f_2

interface JurisdictionService {

  /**
   * Returns LiveData so it can serve directly as createCall in NetworkBoundResource.
   */
  @f_2("/v1/parking/jurisdictions") fun getJurisdictions(): LiveData<ApiResponse<List<Jurisdiction>>>
}
