/*
 * Bundles a bitrate and a source string as a VideoEventPayload, with both exposed through Expo's
 * @Field record mapping.
 */
package expo.modules.video.records

import expo.modules.kotlin.records.Field

class BandwidthUpdateEventPayload(
  @Field val bitrate: Long,
  @Field val source: String
) : VideoEventPayload
