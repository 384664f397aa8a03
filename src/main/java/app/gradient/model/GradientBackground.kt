package app.gradient.model

class GradientBackground {

  var angle = 0

  var style: Int? = 0

  /**
   * Force-unwrapped in createGradient, and LinearGradient needs at least two colors here.
   */
  var colors: IntArray? = null

}
