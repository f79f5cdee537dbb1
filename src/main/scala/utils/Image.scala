package utils

/**
 * An image of xDim by yDim pixels with numChannels values at each pixel. The values of pixel
 * (x, y) are data(c + numChannels * (x + xDim * y)) for channel c, so each pixel's descriptor
 * is a run of numChannels values.
 */
case class Image(xDim: Int, yDim: Int, numChannels: Int, data: Array[Double])
