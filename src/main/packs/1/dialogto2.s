# 1.pak /dialogto2.s: loaded by the code when every enemy on /boss1.map is dead
1/end.s
