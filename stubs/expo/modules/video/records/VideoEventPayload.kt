// Stand-in for expo-video's VideoEventPayload: the Record that a video event carries.
package expo.modules.video.records

import expo.modules.kotlin.records.Record

interface VideoEventPayload : Record
