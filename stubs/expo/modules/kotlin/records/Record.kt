// Stand-in for Expo's Record: a type whose @Field properties cross to JavaScript as an object.
package expo.modules.kotlin.records

interface Record
